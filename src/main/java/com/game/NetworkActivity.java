/*
 * Tracks whether the device is on Wi-Fi, mobile data or no network, and forwards each change to
 * native code. Building the object creates a connectivity broadcast receiver and registers it, and
 * callOnPause/callOnResume remove and add it again. The receiver sorts the active network into one
 * of three strings, stores it in a static field shared by every caller, then posts
 * nativeNetworkStateChange through runOnGLThread. getNetworkState reads the last stored value and
 * getWifiHostIPAddress formats the Wi-Fi address. Both depend on the static context, so the
 * constructor must run before either is called.
 */
package com.game;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkActivity {

	private static AppActivity context;
	private static boolean registered = false;
	/**
	 * Starts as NONETWORK and changes only when the receiver gets a broadcast, so reads before the
	 * first broadcast report no network.
	 */
	private static String curNetwrokState = "NONETWORK"; // 当前网络状态
	protected static NetworkReceiver nReceiver;

	public class NetworkReceiver extends BroadcastReceiver {

		private AppActivity act_context;

		NetworkReceiver(AppActivity act_context) {
			this.act_context = act_context;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
					AppActivity.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			// Three cases all end as NONETWORK: a null active network, one that is not available,
			// or any type other than Wi-Fi or mobile.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					curNetwrokState = "WIFI";
				} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					curNetwrokState = "MOBILE";
				} else {
					curNetwrokState = "NONETWORK";
				}
			} else {
				curNetwrokState = "NONETWORK";
			}
			
			// The runnable reads the static field when it runs, not the value set just above, so
			// if a later broadcast overwrites it first, native code sees the newer state.
			act_context.runOnGLThread(new Runnable() {
				public void run() {
					NetworkActivity.nativeNetworkStateChange(NetworkActivity.curNetwrokState);
				}
			});			
		}
	}

	/**
	 * 网络状态发生改变
	 * 
	 * @param state
	 */
	private static native void nativeNetworkStateChange(String state);

	NetworkActivity(AppActivity context) {
		NetworkActivity.context = context;

		init();
	}

	public static void callOnPause() {
		NetworkActivity.unregisterR();
	}

	public static void callOnResume() {
		NetworkActivity.registerR();
	}
	
	/** 获取当前连接的网络类型
	 * 
	 * @return "WIFI" | "MOBILE" | "NONETWORK"
	 */
	public static String getNetworkState() {
		return curNetwrokState;
	}
	
	/** 获取本机在当前wifi连接中的IP
	 */
	public static String getWifiHostIPAddress() {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// The int holds the address low byte first. Each >>>= 8 moves the next byte down, and
		// concatenation evaluates left to right, so 0x0101A8C0 yields 192.168.1.1.
		return (ipAddress & 0xFF) + "." + ((ipAddress >>>= 8) & 0xFF) + "." + ((ipAddress >>>= 8) & 0xFF) + "."
				+ ((ipAddress >>>= 8) & 0xFF);
	}

	private void init() {
		nReceiver = new NetworkReceiver(context);
		NetworkActivity.registerR();
	}

	private static void registerR() {
		// The flag stops repeated resume calls from registering the same receiver twice.
		if (!registered) {
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(nReceiver, filter);
			registered = true;
		}
	}

	private static void unregisterR() {
		if (registered && nReceiver != null) {
			try {
				// The flag is cleared before unregistering so it ends up false even when the
				// system says the receiver was not registered. Any other IllegalArgumentException
				// is rethrown.
				registered = false;
				context.unregisterReceiver(nReceiver);
			} catch (IllegalArgumentException e) {
				if (!e.getMessage().contains("Receiver not registered")) {
					throw e;
				}
			}
		}
	}

	public void onDestroy() {
		NetworkActivity.unregisterR();
	}
}
