/*
 * Gives Lua scripts static Java helpers for device, app, network, storage and screen data, plus
 * vibration, clipboard and APK install. All state is static: init must run first, storing the
 * activity and fetching the clipboard and vibrator services that later calls use without checks. A
 * battery receiver registered in init caches level and status and pushes them to native code on
 * the GL thread; destroy unregisters it once. App version strings and total memory are read on
 * first use and cached. Lua callbacks are addressed by handler id and released after a single
 * call.
 */
package com.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.game.speex.SpeexRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

@SuppressLint("NewApi")
public class LuaJavaBridge {
	private static AppActivity sActivity;
	private static ConnectivityManager connectMgr;
	/**
	 * Active NetworkInfo from the latest phoneNetwork call; each call overwrites it.
	 */
	private static NetworkInfo info;
	/**
	 * Empty until getAppVersion reads it successfully; after that the cached string is returned.
	 */
	private static String versionCode = "";
	private static String innerVersionCode = "";
	/**
	 * Both are written only by mIntentReceiver; until its first broadcast they hold 0 and
	 * BATTERY_STATUS_UNKNOWN.
	 */
	private static int battery_level = 0;
	private static int battery_charging_status = BatteryManager.BATTERY_STATUS_UNKNOWN;
	/**
	 * -1 means not yet computed; getTotalMemory caches its first result, including the 512
	 * fallback.
	 */
	private static int totalMemorySize = -1;
	private static Vibrator mVibrator;
	private static ClipboardManager mClipboard = null;
	private static IntentFilter mIntentFilter;
	/**
	 * True while mIntentReceiver is registered, so destroy unregisters it at most once.
	 */
	private static boolean mReceiverTag = false;
	private static SpeexRecord speexRecoder = null;


	/**
	 * Duration is in milliseconds; mVibrator is null until init runs.
	 */
	public static void activateVibrate(int millionSeconds) {
		mVibrator.vibrate(millionSeconds);
	}

	public static void activateVibrate(String patternStr) {
		// Underscore-separated durations, e.g. "0_100_50_200" becomes [0, 100, 50, 200]: wait 0
		// ms, vibrate 100, pause 50, vibrate 200. Any non-numeric part throws
		// NumberFormatException.
		String[] arrStrings = patternStr.split("_");
		long[] pattern = new long[arrStrings.length];
		for (int i = 0; i < arrStrings.length; ++i) {
			pattern[i] = Long.valueOf(arrStrings[i]);
		}
		// A repeat index of -1 plays the pattern once.
		mVibrator.vibrate(pattern, -1);
	}

	public static int addTwoNumbers(int a, int b) {
		return a + b;
	}

	public static int calculateAvailableStorageSize(String strPath) {
		return StorageUtil.calculateAvailableMemorySize(strPath);
	}

	/**
	 * Lua receives the status, and then the handler is released, so each handler can be called
	 * back only once.
	 */
	public static void callbackLua(String status, int nHandler) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, status);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
	}

	public static void cancelVibrate() {
		mVibrator.cancel();
	}

	public static boolean checkPlatformInitialized() {
		// Always reports false, whatever the state.
		return false;
	}

	public static void coppyToBoard(String str){
		// Replaces the current primary clip with a plain-text clip.
		ClipData clipData = ClipData.newPlainText("simple text", str);
		mClipboard.setPrimaryClip(clipData);
	}

	public static void destroy() {
		if(mReceiverTag){
			// The flag is cleared before unregistering, so a second destroy call does nothing.
			mReceiverTag = false;
			sActivity.unregisterReceiver(mIntentReceiver);
		}
	}

	public static String getAppInnerVersion() {
		if (innerVersionCode == "") {
			PackageManager manager = sActivity.getPackageManager();
			PackageInfo info;
			try {
				// If the lookup throws, the cache stays empty and the next call tries again.
				info = manager.getPackageInfo(sActivity.getPackageName(), 0);
				// The integer version code becomes its decimal string, e.g. 42 gives "42".
				innerVersionCode = "" + info.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return innerVersionCode;
	}

	public static String getAppVersion() {
		if (versionCode == "") {
			PackageManager manager = sActivity.getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(sActivity.getPackageName(), 0);
				// A null versionName becomes the text "null", which is then cached.
				versionCode = "" + info.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	public static int getAvailableMemory() {// 获取android当前可用内存大小

		ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, and integer division by 1 MiB truncates, e.g. 1,610,612,736 bytes
		// gives 1536.
		return (int) (mi.availMem / (1024 * 1024));
	}

	public static int getBattery() {
		return battery_level;
	}

	public static String getBoard() {
		String board = Build.BOARD;
		if (board == null) {
			board = "";
		}
		return board;
	}

	public static String getConfGid() {
		Properties props = new Properties();
		try {
			// A missing or unreadable asset is swallowed, and the default "" is returned.
			InputStream in = sActivity.getResources().getAssets().open("channel.cfg");
			props.load(in);
			in.close();
		} catch (Exception e) {
		}

		String value = props.getProperty("VERSION_ALIAS_ID", "");
		return value;
	}

	public static String getConfPid() {
		Properties props = new Properties();
		try {
			// Same pattern as getConfGid, reading a different asset and key.
			InputStream in = sActivity.getResources().getAssets().open("config_sdk.properties");
			props.load(in);
			in.close();
		} catch (Exception e) {
		}

		String value = props.getProperty("UNION_PID", "");
		return value;
	}

	public static String getCpuAbi() {
		String cpuabi = Build.CPU_ABI;
		if (cpuabi == null) {
			cpuabi = "";
		}
		return cpuabi;
	}

	public static String getCpuAbi2() {
		String cpuabi = Build.CPU_ABI2;
		if (cpuabi == null) {
			cpuabi = "";
		}
		return cpuabi;
	}

	public static String getCurrentTimeMillis() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getDeviceName() {
		// Falls back to Build.DEVICE when the Bluetooth name is null or empty, and to "" when that
		// is null too.
		String device_name = Settings.Secure.getString(sActivity.getContentResolver(), "bluetooth_name");
		if (device_name == null || device_name.isEmpty()) {
			device_name = Build.DEVICE;
		}
		if (device_name == null) {
			device_name = "";
		}
		return device_name;
	}

	public static String getDeviceSDK() {
		String sdk = Build.VERSION.SDK;
		if (sdk == null) {
			sdk = "";
		}
		return sdk;
	}

	public static String getFingerPrint() {
		String fingerPrint = Build.FINGERPRINT;
		if (fingerPrint == null) {
			fingerPrint = "";
		}
		return fingerPrint;
	}

	public static String getIMEI() {
		String imei = "";
		TelephonyManager tm = (TelephonyManager) sActivity.getSystemService(sActivity.TELEPHONY_SERVICE);
		// If getDeviceId returns null, ANDROID_ID from secure settings is used instead; exceptions
		// from getDeviceId are not caught here.
		imei = tm.getDeviceId();
		if (imei == null) {
			imei = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public static String getMacFromWifi() {
		String macAddress = "";
		// Only reads the address when phoneNetwork reports Wi-Fi (code 5); otherwise returns "".
		if (isWifiConnect()) {
			// 获取wifi服务
			WifiManager wifiManager = (WifiManager) sActivity.getSystemService(Context.WIFI_SERVICE);
			// 判断wifi是否开启
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}

	public static String getMetaDataByName(String name) {
		String value = "";
		int value_int = 0;
		try {
			// 通过PackageManager 获取Meta-data
			ApplicationInfo info = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getInt gives 0 for a missing or non-int key, so the result is "0"; if
			// metaData is null, the exception is caught and "" is returned.
			value_int = info.metaData.getInt(name);
			value = String.valueOf(value_int);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getNetOperator() {
		TelephonyManager tm = (TelephonyManager) sActivity.getSystemService(sActivity.TELEPHONY_SERVICE);
		// The SIM operator code is a digit string; null becomes "".
		String NetOperator = tm.getSimOperator();
		if (NetOperator == null) {
			NetOperator = "";
		}
		return NetOperator;
	}

	public static String getOS() {
		String os = "";
		try {
			os = Build.VERSION.RELEASE;
		} catch (Exception ex) {
		}
		if (os == null) {
			os = "";
		}
		return os;
	}

	public static String getOptimalFilesDir1() {
		return StorageUtil.getOptimalFilesDir1();
	}
	public static String getOptimalFilesDir2() {
		return StorageUtil.getOptimalFilesDir2();
	}
	public static String getOptimalFilesDirCurr() {
		return StorageUtil.getOptimalFilesDirCurr();
	}
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) sActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) sActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static String getSerial() {
		// Returns Build.ID, the build label, not a hardware serial.
		String serial = Build.ID;
		if (serial == null) {
			serial = "";
		}
		return serial;
	}

	public static int getTotalMemory() {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;
		// Any earlier positive result short-circuits the file read.
		if (totalMemorySize > 0) {
			return totalMemorySize;
		}

		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// First line of /proc/meminfo, e.g. "MemTotal:  3891200 kB". Splitting on whitespace
			// gives ["MemTotal:", "3891200", "kB"], and 3891200 / 1024 = 3800 MB.
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			arrayOfString = str2.split("\\s+");

			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() / 1024;// 获得系统总内存，单位是KB，除以1024转换为MB
			localBufferedReader.close();

		} catch (IOException e) {
			// An IOException yields 512, which is cached like a real reading; other exceptions,
			// such as a parse failure, are not caught.
			initial_memory = 512;
		}
		totalMemorySize = (int) initial_memory;
		return totalMemorySize;
	}

	public static int[] huaweiNotchSize() throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Stays {0, 0} when the vendor class or method is missing; every Throwable is swallowed.
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = sActivity.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			// getNotchSize is static, so the receiver passed to invoke is ignored.
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (Throwable e) {
		}
		return ret;
	}

	/**
	 * Returns 1 when the vendor method returns true. Any failure gives 0.
	 */
	public static int huaweiSupportNotch() throws ClassNotFoundException {
		int ret = 0;
		try {
			ClassLoader cl = sActivity.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			if (Boolean.TRUE.equals(get.invoke(HwNotchSizeUtil))) {
				ret = 1;
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return ret;
	}

	public static void init(AppActivity activity) {
		sActivity = activity;
		mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state to the receiver right away.
		sActivity.registerReceiver(mIntentReceiver, mIntentFilter);
		mReceiverTag = true;

		mClipboard = (ClipboardManager)sActivity.getSystemService(Context.CLIPBOARD_SERVICE);

		mVibrator = (Vibrator) sActivity.getSystemService(Service.VIBRATOR_SERVICE);
		// Runs last because it reads sActivity's window.
		setFullScreen();
	}

	public static void initializePlatform(int handler) {
		// Answers "successed" immediately and releases the handler, the same one-shot pattern as
		// callbackLua.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler,
				"successed");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
	}

	public static void installApk(String strFilePath) {
		// Does nothing before init, or when the file does not exist.
		if (null == sActivity) {
			return;
		}
		File file = new File(strFilePath);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A file URI with the package-archive MIME type asks the system to open the package
			// installer.
			intent.setDataAndType(Uri.fromFile(new File(strFilePath)), "application/vnd.android.package-archive");
			sActivity.startActivity(intent);
		}
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static boolean isNotchScreen() {
		// Reports true only on API 28 and later, when root insets exist and the cutout has at
		// least one bounding rect. Before the view is attached, getRootWindowInsets is null,
		// giving false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			View decorView = sActivity.getWindow().getDecorView();
			WindowInsets windowInset = decorView.getRootWindowInsets();
			if (windowInset != null) {
				DisplayCutout displayCutout = windowInset.getDisplayCutout();
				if (displayCutout != null) {
					//判断是否是全面屏
					List<Rect> rects = displayCutout.getBoundingRects();
					if (rects == null || rects.size() <= 0) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isTablet(Context context) {
		// Reads sActivity's configuration rather than the context argument; a LARGE or XLARGE
		// screen layout counts as a tablet.
		return (sActivity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isWifiConnect() {
		// 5 is phoneNetwork's code for Wi-Fi.
		return (phoneNetwork() == 5);
	}

	/**
	 * 电量变化监听
	 */
	private static BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Missing extras default to 0 and BATTERY_STATUS_UNKNOWN.
				battery_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				battery_charging_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				// The native notification is posted to the GL thread rather than made on the
				// broadcast thread.
				sActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeBatteryChange(battery_level, battery_charging_status);
					}
				});
			}
		}
	};
	private native static void nativeBatteryChange(int battery, int batteryCharing);
	public static boolean networkState() {
		boolean result = false;
		if (null == connectMgr) {
			connectMgr = (ConnectivityManager) sActivity.getSystemService(sActivity.CONNECTIVITY_SERVICE);
		}
		if (null == connectMgr) {
			return false;
		}
		// Returns true if any known network is CONNECTED, not only the active one.
		NetworkInfo[] allInfo = connectMgr.getAllNetworkInfo();
		if (allInfo != null && allInfo.length > 0) {
			for (int i = 0; i < allInfo.length; i++) {
				if (allInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return result;
	}

	public static int  oppoSupportNotch(){
		PackageManager packageManager = sActivity.getPackageManager();
		// Returns 1 when the package manager reports that feature string, otherwise 0.
		return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")? 1 : 0;
	}
	/**
	 * Result codes: 0 for no or unclassified network, 5 for Wi-Fi, and for mobile 1 to 4 by
	 * subtype group. For example, HSPAP gives 3 and LTE gives 4; an unlisted subtype or another
	 * network type falls through to 0.
	 */
	public static int phoneNetwork() {
		int nNetType = 0;
		// Fetched again on every call, and it overwrites the connectMgr field that networkState
		// caches.
		connectMgr = (ConnectivityManager) sActivity.getSystemService(sActivity.CONNECTIVITY_SERVICE);
		info = connectMgr.getActiveNetworkInfo();
		if (info == null) {
			return nNetType;
		}
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 5;
		} else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int sub = info.getSubtype();
			// 按移动网络子类型分级
			switch (sub) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 1;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return 2;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 3;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			}
		}
		return nNetType;
	}

	public static void setFullScreen() {
		//设置全屏异形模式的方法
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = sActivity.getWindow().getAttributes();//获取当前窗口属性
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//设置全屏异形模式
			sActivity.getWindow().setAttributes(lp);//设置生效
		}
	}

	public static void setOptimalFilesDirCurr(String name) {
		StorageUtil.setOptimalFilesDirCurr(name);
	}

	/**
	 * Returns 1 when the vendor query returns true. A missing class or any error gives 0.
	 */
	public static int vivoSupportNotch() throws ClassNotFoundException {
		int ret = 0;
		try {
			ClassLoader cl = sActivity.getClassLoader();
			Class FtFeature = cl.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			if (Boolean.TRUE.equals(get.invoke(FtFeature, 0x00000020))) {
				ret = 1;
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return ret;
	}

	public static int xiaomiSupportNotch() throws ClassNotFoundException {
		boolean ret = false;
		try {
			ClassLoader cl = sActivity.getClassLoader();
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("getInt", String.class, int.class);
			// Reads the system property through the SystemProperties class with a default of 0;
			// only a value of exactly 1 counts as supported.
			ret = ((Integer) get.invoke(SystemProperties, "ro.miui.notch", 0)).intValue() == 1;
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return ret? 1 : 0;
	}
}
