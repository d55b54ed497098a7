/*
 * Hosts the Cocos2d-x game on Android and prepares its window: system bars are hidden in immersive
 * mode, the screen is kept on, and the orientation is chosen by a native query. The static
 * initializer calls OpensdkGameWrapper.loadSdkLibrary once, when the class loads. onCreate then
 * initialises MtpInterface, the wrapper, LuaJavaBridge, StorageUtil, NetworkActivity, UsdkActivity
 * and HandleSpeexData in that order. Most lifecycle, result, permission and intent callbacks call
 * the base class first and then forward to UsdkActivity. onDestroy tears down the network manager,
 * UsdkActivity and the Lua bridge.
 */
package com.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.game.speex.HandleSpeexData;
import com.tencent.av.wrapper.OpensdkGameWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Created in onCreate and used in onDestroy without a null check, so onDestroy relies on
     * onCreate having run.
     */
    private NetworkActivity _networkManager;

    static {
        // Runs when the class is first loaded, before onCreate constructs any OpensdkGameWrapper.
        OpensdkGameWrapper.loadSdkLibrary();
    }

    /**
     * Static so the runnable posted in onCreate can reach it; each new activity instance replaces
     * it.
     */
    static OpensdkGameWrapper gameWrapper;

    static String hostIPAdress = "0.0.0.0";

    private static native boolean nativeIsDebug();

    /**
     * Answered by native code; onCreate uses the result to pick sensor landscape or sensor
     * portrait.
     */
    private static native boolean nativeIsLandScape();

    // Suppresses the Android P hidden API warning dialog
    private void closeAndroidPDialog(){
        try {
            // Looks up PackageParser$Package's String constructor and makes it accessible; any
            // failure is printed, and the second block still runs.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its receiver and returns
            // the process's ActivityThread.
            Object activityThread = declaredMethod.invoke(null);
            // If the class, method or field is absent on a platform version, the exception is
            // caught and printed and onCreate continues.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    private void hideNavigaBar() {
        int flag;
        // From KitKat on, IMMERSIVE_STICKY is added so bars swiped into view hide again by
        // themselves; older versions get the same set without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // The system can clear these flags, which is why onKeyUp for volume keys and
        // onWindowFocusChanged call this again.
        this.getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UsdkActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UsdkActivity.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideNavigaBar();
        closeAndroidPDialog();
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (AppActivity.nativeIsLandScape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The instance is not kept; init stores its receiver in a static field, so registration
        // happens only the first time.
        MtpInterface anti_cheat = new MtpInterface();
        anti_cheat.init(this);
        gameWrapper = new OpensdkGameWrapper(this);
        // The wrapper is built on the UI thread, but initOpensdk is queued to the GL thread and
        // runs after onCreate returns.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                gameWrapper.initOpensdk();
            }
        });

        // Must run before Lua calls any LuaJavaBridge helper, because they all read the activity
        // stored here.
        LuaJavaBridge.init(this);
        StorageUtil.init(this);
        _networkManager = new NetworkActivity(this);
        UsdkActivity.init(this, savedInstanceState);
        HandleSpeexData.init(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil: an RGB565 colour buffer with
        // no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown; LuaJavaBridge.destroy unregisters its battery
        // receiver only if init registered it.
        _networkManager.onDestroy();
        UsdkActivity.onDestroy();
        LuaJavaBridge.destroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The base result is discarded and false is always returned, so the key-up is reported as
        // not consumed.
        super.onKeyUp(keyCode, event);

        // Volume keys can bring the system bars back, so immersive mode is applied again.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideNavigaBar();
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UsdkActivity.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UsdkActivity.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UsdkActivity.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UsdkActivity.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsdkActivity.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsdkActivity.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsdkActivity.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus, for example after a dialog closes or the app returns to the
        // front.
        if (hasFocus) {
            hideNavigaBar();
        }
    }
}
