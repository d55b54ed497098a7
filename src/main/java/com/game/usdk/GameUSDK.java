/*
 * Singleton facade the game calls. onCreate loads the properties into params, stores the activity
 * as the context, and then has both proxies build their plugins. Every later account, pay and
 * lifecycle call is forwarded to one of the two proxies. PluginFactory and Platform read params
 * and context through getParams and getContext, so onCreate must run before anything else.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.plugin.GameUProxyPay;
import com.game.usdk.plugin.GameUProxyUser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The union SDK's entry point. onCreate must run first: it reads the params and makes the
 * plugins. User calls go to GameUProxyUser, pay to GameUProxyPay.
 */
public class GameUSDK {

    /**
     * Created lazily by getInstance and never replaced, so every caller shares one context, one
     * params and one listener.
     */
    private static GameUSDK instance;

    private Context context;
    private GameUParams params;
    private GameUSwitchAccountListener switchAccountListener;

    private GameUSDK() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized GameUSDK getInstance() {
        if (instance == null) {
            instance = new GameUSDK();
        }
        return instance;
    }

    /**
     * Reads assets/config_sdk.properties (params stay null when it cannot be read), keeps the
     * activity as the context, makes the plugins and passes onCreate to the user plugin.
     */
    public void onCreate(Activity activity, Bundle bundle) {
        // Set before the plugins are built, because PluginFactory passes getContext() to the
        // platform's constructor.
        context = activity;
        try (Reader in = new InputStreamReader(activity.getAssets().open("config_sdk.properties"),
                StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(in);
            // Reached only when load succeeds. On an IOException, params keeps its earlier value,
            // which is null on the first run.
            params = new GameUParams(properties);
        } catch (IOException e) {
            Log.e("GameUSDK", "config_sdk.properties not read", e);
        }
        // Must follow the properties load, because plugin creation reads UNION_PLATFORM through
        // getParams().
        GameUProxyUser.getInstance().initPlugin();
        GameUProxyPay.getInstance().initPlugin();
        // Runs after both initPlugin calls, so the user plugin exists when it receives the
        // activity and bundle.
        GameUProxyUser.getInstance().onCreate(activity, bundle);
    }

    /**
     * The account and feature calls below add nothing of their own. Each hands its arguments
     * unchanged to GameUProxyUser; only pay goes to GameUProxyPay.
     */
    public void init(Context context, GameUInitListener listener) {
        GameUProxyUser.getInstance().init(context, listener);
    }

    public void login(Context context, GameULoginListener listener) {
        GameUProxyUser.getInstance().login(context, listener);
    }

    public void logout(Context context, GameULogoutListener listener) {
        GameUProxyUser.getInstance().logout(context, listener);
    }

    public void exit(Context context, GameUExitListener listener) {
        GameUProxyUser.getInstance().exit(context, listener);
    }

    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        GameUProxyPay.getInstance().pay(context, order, listener);
    }

    public void performFeature(int featureId, GameUGoPageListener listener) {
        GameUProxyUser.getInstance().performFeature(featureId, listener);
    }

    public void reportData(GameUGameData gameData) {
        GameUProxyUser.getInstance().reportData(gameData);
    }

    /** Must be set before init: the platform's init fails without it. */
    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        // Only stored here; nothing in this class calls the listener.
        switchAccountListener = listener;
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public GameUParams getParams() {
        return params;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Needs onCreate to have loaded the properties, since params is null until then. Platform
     * sends this value as pid with each login verification.
     */
    public String getPlatformId() {
        return params.getString("UNION_PID");
    }

    /**
     * Has the same precondition as getPlatformId.
     */
    public String getChildGameId() {
        return params.getString("UNION_CGID");
    }

    /**
     * The activity callbacks from here on are forwarded only to GameUProxyUser; GameUProxyPay
     * receives none of them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameUProxyUser.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration config) {
        GameUProxyUser.getInstance().onConfigurationChanged(config);
    }

    public void onDestroy() {
        GameUProxyUser.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        GameUProxyUser.getInstance().onNewIntent(intent);
    }

    public void onPause() {
        GameUProxyUser.getInstance().onPause();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        GameUProxyUser.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        GameUProxyUser.getInstance().onRestart();
    }

    public void onResume() {
        GameUProxyUser.getInstance().onResume();
    }

    public void onStart() {
        GameUProxyUser.getInstance().onStart();
    }

    public void onStop() {
        GameUProxyUser.getInstance().onStop();
    }
}
