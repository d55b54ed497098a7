/*
 * Robolectric tests of AppActivity's startup and teardown, and of the static LuaJavaBridge and
 * NetworkActivity queries the game calls. start clears NativeCalls, sets up a fresh activity and
 * drains the main looper. Tests then shape system services through Robolectric shadows and check
 * either the values returned or the strings NativeCalls records for calls into native code. finish
 * restores the landscape flag and tears the activity down unless a test already destroyed it.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.idle;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.ixvilia.SdkManager;
import com.ixvilia.core.SdkCore;

import org.cocos2dx.lib.host.NativeCalls;
import org.cocos2dx.lib.host.ShadowAppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        // The clear comes before setup, so native calls made during startup stay visible to the
        // tests.
        NativeCalls.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Drains the work startup posted to the main looper, so each test starts from a settled
        // activity.
        idle();
    }

    @After
    public void finish() {
        // The flag is static and one test sets it to false, so it is restored before teardown;
        // otherwise later tests would start in portrait.
        ShadowAppActivity.landscape = true;
        // Skipped when the test already destroyed the activity, so the lifecycle is never run out
        // a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private int receiversFor(String action) {
        int n = 0;
        // Counts every registered receiver whose filter names the action, so a duplicate
        // registration shows as 2 and a receiver left registered shows as more than 0.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startSetsUpTheGameAndDestroyUnregisters() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertNotNull(SdkManager.appContext);
        // Startup must have gone through GameApplication and the SDK's init, leaving SdkManager
        // with a context and SdkCore marked ready.
        assertTrue(SdkCore.getInstance().sdkReady);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Other visibility bits are masked out, so only the hide-navigation and fullscreen flags
        // are compared.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                ui & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertNotNull(AppActivity.gameWrapper);
        assertEquals(activity, com.game.speex.HandleSpeexData.context);
        // Exactly one receiver each for battery and connectivity while the activity runs, so a
        // second registration would fail here.
        assertEquals(1, receiversFor(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(1, receiversFor("android.net.conn.CONNECTIVITY_CHANGE"));

        controller.pause().stop().destroy();
        // Both counts drop to 0 after destroy, which shows that teardown unregisters both
        // receivers.
        assertEquals(0, receiversFor(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(0, receiversFor("android.net.conn.CONNECTIVITY_CHANGE"));

        ShadowAppActivity.landscape = false;
        // With the landscape flag off, a new activity requests sensor portrait instead; the @After
        // hook puts the flag back.
        AppActivity portrait = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, portrait.getRequestedOrientation());
    }

    @Test
    public void deviceQueries() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Seeds the telephony values and the two secure settings that the bridge queries below
        // read back.
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSimOperator("46000");
        Settings.Secure.putString(activity.getContentResolver(), "bluetooth_name", "game phone");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

        assertEquals("1.3.0", LuaJavaBridge.getAppVersion());
        assertEquals("130", LuaJavaBridge.getAppInnerVersion());
        // The device name comes back as the "bluetooth_name" secure setting seeded above.
        assertEquals("game phone", LuaJavaBridge.getDeviceName());
        assertEquals("35", LuaJavaBridge.getDeviceSDK());
        assertEquals("860000000000001", LuaJavaBridge.getIMEI());
        assertEquals("46000", LuaJavaBridge.getNetOperator());
        assertEquals(android.os.Build.MODEL, LuaJavaBridge.getPhoneModel());
        assertEquals(android.os.Build.VERSION.RELEASE, LuaJavaBridge.getOS());
        assertEquals(android.os.Build.ID, LuaJavaBridge.getSerial());
        assertEquals(android.os.Build.BOARD, LuaJavaBridge.getBoard());
        assertEquals(android.os.Build.FINGERPRINT, LuaJavaBridge.getFingerPrint());
        assertEquals(android.os.Build.CPU_ABI, LuaJavaBridge.getCpuAbi());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, LuaJavaBridge.getScreenWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, LuaJavaBridge.getScreenHeight());
        assertTrue(LuaJavaBridge.getTotalMemory() > 0);
        assertEquals("1001", LuaJavaBridge.getMetaDataByName("GID"));
        // A meta-data key that is absent gives "0" instead of null or an exception.
        assertEquals("0", LuaJavaBridge.getMetaDataByName("NOT_THERE"));
        assertEquals("2217", LuaJavaBridge.getConfGid());
        assertEquals("23", LuaJavaBridge.getConfPid());
        // The default test screen is not a tablet; largeScreenIsATablet flips this with the xlarge
        // qualifier.
        assertFalse(LuaJavaBridge.isTablet(activity));

        shadowOf(tm).setDeviceId(null);
        // With no device id, getIMEI falls back to ANDROID_ID, which was seeded as "a1b2".
        assertEquals("a1b2", LuaJavaBridge.getIMEI());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenIsATablet() {
        assertTrue(LuaJavaBridge.isTablet(activity));
    }

    @Test
    public void memoryFromTheActivityManager() {
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        mi.availMem = 1610612736L;
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // 1610612736 bytes divided by 1048576 is 1536, so getAvailableMemory returns available
        // memory in whole megabytes.
        assertEquals(1536, LuaJavaBridge.getAvailableMemory());
    }

    @Test
    public void batteryReachesTheGame() {
        // BATTERY_STATUS_CHARGING has the value 2, which is why the native call carries 2 beside
        // level 77.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 77)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        // The broadcast is handled on the main looper, so the looper is drained before the level
        // is read back.
        idle();
        assertEquals(77, LuaJavaBridge.getBattery());
        assertTrue(NativeCalls.calls.contains("nativeBatteryChange[77, 2]"));
    }

    private void activeNetwork(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network: the shadow is given null instead of a
        // NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkCodesFollowTheActiveNetwork() {
        // The codes pinned here are WiFi 5, GPRS 1, UMTS 2, HSPA 3 and LTE 4, and 0 with no active
        // network.
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(5, LuaJavaBridge.phoneNetwork());
        assertTrue(LuaJavaBridge.isWifiConnect());
        assertTrue(LuaJavaBridge.networkState());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS);
        assertEquals(1, LuaJavaBridge.phoneNetwork());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(2, LuaJavaBridge.phoneNetwork());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals(3, LuaJavaBridge.phoneNetwork());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(4, LuaJavaBridge.phoneNetwork());
        assertFalse(LuaJavaBridge.isWifiConnect());
        // With mobile data active, getMacFromWifi returns an empty string instead of the WiFi MAC.
        assertEquals("", LuaJavaBridge.getMacFromWifi());
        activeNetwork(-1, 0);
        assertEquals(0, LuaJavaBridge.phoneNetwork());
    }

    @Test
    public void wifiAddressesAndStateChanges() throws Exception {
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        // WiFi is switched off first, so the assertion after reading the MAC shows that
        // getMacFromWifi turns WiFi back on.
        wm.setWifiEnabled(false);
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);

        assertEquals("02:11:22:33:44:55", LuaJavaBridge.getMacFromWifi());
        assertTrue(wm.isWifiEnabled());
        // The host IP is the WifiInfo address set above, formatted as dotted text.
        assertEquals("127.0.0.1", NetworkActivity.getWifiHostIPAddress());

        // Each connectivity broadcast is handled after idle: the state becomes WIFI, then
        // NONETWORK once the active network is cleared, and each change is also passed to native
        // code.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("WIFI", NetworkActivity.getNetworkState());
        activeNetwork(-1, 0);
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("NONETWORK", NetworkActivity.getNetworkState());
        assertTrue(NativeCalls.calls.contains("nativeNetworkStateChange[WIFI]"));
        assertTrue(NativeCalls.calls.contains("nativeNetworkStateChange[NONETWORK]"));
    }

    @Test
    public void vibrateAndClipboard() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A number vibrates once for that many milliseconds; a string is split at '_' into the
        // pattern {0, 200, 100, 200}.
        LuaJavaBridge.activateVibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        LuaJavaBridge.activateVibrate("0_200_100_200");
        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf(vibrator).getPattern());
        LuaJavaBridge.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());

        // The text reaches the primary clip unchanged, including non-ASCII characters.
        LuaJavaBridge.coppyToBoard("邀请码 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void notchChecks() throws Exception {
        // The Huawei and vivo queries are on the test classpath and find no notch.
        assertFalse(LuaJavaBridge.isNotchScreen());
        // With no notch, huaweiNotchSize returns {0, 0} rather than null.
        assertEquals(0, LuaJavaBridge.huaweiSupportNotch());
        assertArrayEquals(new int[]{0, 0}, LuaJavaBridge.huaweiNotchSize());
        assertEquals(0, LuaJavaBridge.vivoSupportNotch());
        assertEquals(0, LuaJavaBridge.xiaomiSupportNotch());
        assertEquals(0, LuaJavaBridge.oppoSupportNotch());
        // Declaring this system feature is enough for oppoSupportNotch to report 1.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(1, LuaJavaBridge.oppoSupportNotch());
    }

    @Test
    public void storagePicksTheRootsWithMostSpace() {
        // Reset first, so the directories chosen depend only on the storage set up in this test.
        StorageUtil.clean();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = Environment.getExternalStorageDirectory();
        // Gives the external root 100000 total blocks, 50000 free and 50000 available.
        ShadowStatFs.registerStats(external, 100000, 50000, 50000);
        String internal = activity.getFilesDir().getAbsolutePath() + File.separator;

        // The external root wins as the first directory and is created on disk. The internal files
        // directory, with a trailing separator, comes second, and the current choice starts as the
        // first.
        String dir1 = LuaJavaBridge.getOptimalFilesDir1();
        assertTrue(dir1.startsWith(external.getAbsolutePath()));
        assertTrue(new File(dir1).isDirectory());
        assertEquals(internal, LuaJavaBridge.getOptimalFilesDir2());
        assertEquals(dir1, LuaJavaBridge.getOptimalFilesDirCurr());

        LuaJavaBridge.setOptimalFilesDirCurr(internal);
        assertEquals(internal, LuaJavaBridge.getOptimalFilesDirCurr());
        // 50000 available blocks of Robolectric's 4096 bytes are 204,800,000 bytes, or 195.3 in
        // units of 1048576, truncated to 195. A path with no registered stats reports 0.
        assertEquals(195, LuaJavaBridge.calculateAvailableStorageSize(external.getAbsolutePath()));
        assertEquals(0, LuaJavaBridge.calculateAvailableStorageSize(external.getAbsolutePath() + "/missing"));
    }

    @Test
    public void installApkStartsTheInstallerForAnExistingFile() throws Exception {
        // Cleared so that getNextStartedActivity sees only what installApk starts.
        shadowOf(activity).clearNextStartedActivities();
        LuaJavaBridge.installApk(new File(activity.getFilesDir(), "missing.apk").getPath());
        // A missing file starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        File apk = new File(activity.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        LuaJavaBridge.installApk(apk.getPath());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // For an existing file the installer is started as a VIEW intent with the package-archive
        // MIME type.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void luaCallbacksCallTheHandlerAndReleaseIt() {
        // Both the explicit callback and initializePlatform call the Lua function with a string
        // and then release its handle: handle 7 gets "fail" and handle 8 gets "successed".
        LuaJavaBridge.callbackLua("fail", 7);
        LuaJavaBridge.initializePlatform(8);
        assertTrue(NativeCalls.calls.contains("callLuaFunctionWithString[7, fail]"));
        assertTrue(NativeCalls.calls.contains("releaseLuaFunction[7]"));
        assertTrue(NativeCalls.calls.contains("callLuaFunctionWithString[8, successed]"));
        assertTrue(NativeCalls.calls.contains("releaseLuaFunction[8]"));
    }
}
