/*
 * Contract that Platform implements for user plugins. Account calls report through the listener
 * passed with them, and the on* methods mirror Activity callbacks so the host activity can forward
 * its own.
 */
package com.game.usdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

/**
 * What a user plugin does: the account calls and the activity callbacks.
 */
public interface IGameUserPluginApi {

    /**
     * Lets a caller ask by name whether an optional method is implemented. Platform answers false
     * for every name.
     */
    boolean isSupportMethod(String methodName);

    void init(Context context, GameUInitListener listener);

    void login(Context context, GameULoginListener listener);

    void logout(Context context, GameULogoutListener listener);

    void exit(Context context, GameUExitListener listener);

    void performFeature(int featureId, GameUGoPageListener listener);

    void reportData(GameUGameData gameData);

    void postGiftCode(String code);

    void realNameRegister();

    void queryAntiAddiction(Context context, GameURealNameListener listener);

    /**
     * There are two onCreate overloads. Platform's version with an Activity stores it as its
     * context, while the Bundle-only version does nothing there.
     */
    void onCreate(Activity activity, Bundle bundle);

    void onCreate(Bundle bundle);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration config);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
