/*
 * Singleton proxy for the user plugin that PluginFactory builds for kind 1; init, login, logout,
 * data reporting, gift codes, real-name checks, exit and every Activity lifecycle hook are
 * forwarded to it unchanged. Each forwarder first calls checkUserPlugin, so without a plugin every
 * call is a no-op that only logs an error and never calls the given listener. initPlugin or
 * setUserPlugin must run before the host starts forwarding calls.
 */
package com.game.usdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.PluginFactory;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

public class GameUProxyUser implements IGameUserPluginApi {
    private static GameUProxyUser instance;
    public static String TAG = "GameUProxyUser";

    private IGameUserPluginApi userPlugin;

    private GameUProxyUser() {
    }

    public static GameUProxyUser getInstance() {
        // Locking on the class makes concurrent first calls share a single instance.
        synchronized (GameUProxyUser.class) {
            if (instance == null) {
                instance = new GameUProxyUser();
            }
            return instance;
        }
    }

    /**
     * 初始化插件。
     */
    public void initPlugin() {

        // checkUserPlugin runs at once so a missing plugin is logged during setup instead of at
        // the first forwarded call.
        userPlugin = (IGameUserPluginApi) PluginFactory.getInstance().initPlugin(1);

        checkUserPlugin();

    }

    /**
     * Logs on every failing call, so a missing plugin yields one error entry per forwarded method,
     * lifecycle hooks included.
     */
    private boolean checkUserPlugin(){

        if(userPlugin == null){

            Log.e(TAG, "initPlugin , Plugin is NULL,Don't support [User] Plugin,use DEFAULT");
            return false;
        }

        return true;
    }
    /**
     * 是否支持此方法
     */
    public boolean isSupport(String methodName) {

        // This is the method that asks the plugin; isSupportMethod on this class returns false
        // whatever the plugin supports.
        if (userPlugin == null) {
            return false;
        }else{
           return  userPlugin.isSupportMethod(methodName);
        }

    }

    @Override
    public void init(Context activity, GameUInitListener listener) {
        // Without a plugin, the init listener gets neither success nor failure.
        if (checkUserPlugin()) {
            userPlugin.init(activity, listener);
        }
    }

    @Override
    public void login(Context activity, GameULoginListener listener) {
        // Without a plugin, the login listener is never called, so the game gets no login result.
        if (checkUserPlugin()) {
            userPlugin.login(activity, listener);
        }
    }

    @Override
    public void logout(Context activity, GameULogoutListener listener) {
        if (checkUserPlugin()) {
            userPlugin.logout(activity, listener);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        if (checkUserPlugin()) {
            userPlugin.onCreate(activity, bundle);
        }
    }
    @Override
    public void onCreate(Bundle bundle) {
        // The one-argument form passes null as the Activity, so the plugin's two-argument onCreate
        // must accept a null Activity.
        if (checkUserPlugin()) {
            userPlugin.onCreate(null, bundle);
        }
    }
    @Override
    public void performFeature(int featureId, GameUGoPageListener goPageListener) {
        if (checkUserPlugin()) {
            userPlugin.performFeature(featureId, goPageListener);
        }
    }

    @Override
    public void reportData(GameUGameData gameUserData) {
        if (checkUserPlugin()) {
            userPlugin.reportData(gameUserData);
        }
    }

    /**
     * post gift code
     */
    @Override
    public void postGiftCode(String code) {
        if (checkUserPlugin()) {
            userPlugin.postGiftCode(code);
        }
    }

    @Override
    public void realNameRegister() {
        if (checkUserPlugin()) {
            userPlugin.realNameRegister();
        }
    }

    @Override
    public void queryAntiAddiction(Context activity, GameURealNameListener listener) {
        if (checkUserPlugin()) {
            userPlugin.queryAntiAddiction(activity, listener);
        }
    }


    /**
     * exit
     */
    @Override
    public void exit(Context activity, GameUExitListener listener) {
        if (checkUserPlugin()) {
            userPlugin.exit(activity, listener);
        }
    }


    /**
     * Sets the plugin with no null check; a later initPlugin call overwrites it.
     */
    public void setUserPlugin(IGameUserPluginApi userPlugin) {
        this.userPlugin = userPlugin;
    }


    /**
     * bind-life cycle.
     */
    @Override
    public void onResume() {
        // Lifecycle hooks are forwarded in whatever order the host calls them; this proxy keeps no
        // state between them.
        if (checkUserPlugin()) {
            userPlugin.onResume();
        }
    }

    /**
     * bind-life cycle.
     */
    @Override
    public void onPause() {
        if (checkUserPlugin()) {
            userPlugin.onPause();
        }
    }

    /**
     * bind-life cycle.
     */
    @Override
    public void onDestroy() {
        if (checkUserPlugin()) {
            userPlugin.onDestroy();
        }
    }

    /**
     * bind-life cycle.
     */
    @Override
    public void onStart() {
        if (checkUserPlugin()) {
            userPlugin.onStart();
        }
    }

    /**
     * bind-life cycle.
     */
    @Override
    public void onRestart() {
        if (checkUserPlugin()) {
            userPlugin.onRestart();
        }
    }

    /**
     * bind-life cycle.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (checkUserPlugin()) {
            userPlugin.onNewIntent(intent);
        }
    }

    /**
     * bind-life cycle.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        if (checkUserPlugin()) {
            userPlugin.onConfigurationChanged(config);
        }
    }

    /**
     * bind-life cycle.
     */
    @Override
    public void onStop() {
        if (checkUserPlugin()) {
            userPlugin.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkUserPlugin()) {
            userPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * Permission results pass through unchanged, arrays included.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (checkUserPlugin()) {
            userPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Always false regardless of the plugin; use isSupport to get the plugin's own answer.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
