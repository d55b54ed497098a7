/*
 * Bridges native game code and the GameUSDK platform SDK for init, login, logout, account
 * switching, payment, feature pages, role reporting and web views. Each request is posted to the
 * UI thread with runOnUiThread and calls the SDK there. The SDK listener then posts the outcome
 * back through runOnGLThread to one of the native callbacks. Static fields hold the activity, the
 * saved bundle, the init state, and the token, game id and platform id the SDK returns; native
 * code reads these through the getters. init must run first, since every method uses the stored
 * activity.
 */
package com.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.games37.h5gamessdk.manager.UrlManager;

public class UsdkActivity {
	
	private static AppActivity context;
	private static Bundle _savedInstanceState;
	
	/**
	 * 1 means not initialised or failed and 0 means initialised. It starts at 1 and changes only
	 * inside the runnables the init callbacks post through runOnGLThread.
	 */
	public static int sdk_init_state = 1;
	/**
	 * Empty until the lookups made after a successful init complete, so earlier reads return empty
	 * strings.
	 */
	public static String sdk_gid = "";
	public static String sdk_pid = "";
	public static String sdk_token = "";
	
	private static native void nativeSDKExitGame();
	private static native void nativeLoginSuccess();
	private static native void nativeLoginFail(int iCode, String strErrMsg);
	private static native void nativeLogoutSuccess();
	private static native void nativeLogoutFail(int iCode, String strErrMsg);
	private static native void nativeSDKPayCallBack(int code, String msg);
	private static native void nativeBindPhoneCallBack(int code);

	public static void init(AppActivity act, Bundle bundle){
		context = act;
		_savedInstanceState = bundle;
		initSDK();
	}
	public static String getToken(){ return sdk_token; }
	public static String getGID(){ return sdk_gid; }
	public static String getPID(){ return sdk_pid; }
	public static int getSDKInitState(){ return sdk_init_state; }

	/**
	 * The switch-account listener runs or is queued before the onCreate/init runnable, so it is
	 * registered ahead of SDK initialisation.
	 */
	public static void initSDK(){

		setSwitchAccountListener();

		context.runOnUiThread(new Runnable(){
			public void run(){
				GameUSDK.getInstance().onCreate(context, _savedInstanceState);

				GameUSDK.getInstance().init(context,new GameUInitListener(){
					public void initSuccess(){
						context.runOnGLThread(new Runnable(){
							public void run(){
								sdk_init_state = 0;
								Log.i("UsdkActivity","初始化成功");

								// These run only after init succeeds, and each posts its own
								// lookup to the UI thread, so the ids arrive some time after the
								// state becomes 0.
								reqPID();
								reqGID();
							}
						});
					}
					public void initFail(final int iErrCode,final String strErrMsg){
						context.runOnGLThread(new Runnable() {
							public void run() {
								sdk_init_state = 1;
								Log.i("UsdkActivity","初始化失败");
							}
						});
					}
				});
			}
		});
	}

	public static void performFeature(final int iFeaType){
		context.runOnUiThread(new Runnable(){
			public void run(){
				// 游戏侧的功能类型 3 对应 SDK 的功能类型 7
				int type = iFeaType;
				if (type == 3){
					type = 7;
				}

				// Native code gets 1 from nativeBindPhoneCallBack on success and 0 on failure. The
				// SDK's code and message are not passed on.
				GameUSDK.getInstance().performFeature(type, new GameUGoPageListener() {
					@Override
					public void performSuccess(int code) {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeBindPhoneCallBack(1);
							}
						});
					}

					@Override
					public void performFail(int code, String msg) {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeBindPhoneCallBack(0);
							}
						});
					}
				});
			}
		});
	}

	public static void login(){
		context.runOnUiThread(new Runnable() {
			public void run() {
				GameUSDK.getInstance().login(context, new GameULoginListener() {
					public void loginSuccess(GameUser user) {
						// The token is stored before the native success callback is posted, so
						// native code can read it through getToken once notified.
						sdk_token = user.getToken();
						context.runOnGLThread(new Runnable() {
							public void run() {
								Log.i("sdk token is:",sdk_token);
								UsdkActivity.nativeLoginSuccess();
							}
						});
					}
					public void loginFail(final int iCode,final String strErrMsg){
						context.runOnGLThread(new Runnable() {
							public void run() {
								UsdkActivity.nativeLoginFail(iCode, strErrMsg);
							}
						});
					}
				});
			}
		});
	}
	
	public static void logout(){
		context.runOnUiThread(new Runnable() {
			public void run() {
				GameUSDK.getInstance().logout(context,new GameULogoutListener() {
					public void logoutSuccess() {
						// The token is cleared here and in the switch-account logout, so getToken
						// returns empty after either kind of logout.
						sdk_token = "";
						context.runOnGLThread(new Runnable() {
							public void run() {
								UsdkActivity.nativeLogoutSuccess();
							}
						});
					}
					public void logoutFail(final int iCode,final String strErrMsg){
						context.runOnGLThread(new Runnable() {
							public void run() {
								UsdkActivity.nativeLogoutFail(iCode, strErrMsg);
							}
						});
					}
				});
			}
		});
	}
	
	public static void showExit(){
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Only a confirmed exit is handled: the activity is finished and the process ends
				// with status 0. No other outcome reaches native code.
				GameUSDK.getInstance().exit(context, new GameUExitListener() {
					public void exitSuccess() {
						context.runOnGLThread(new Runnable() {
							public void run() {
								context.finish();
								System.exit(0);
							}
						});
					}
				});
			}
		});
	}
	
	public static void pay(final String strOrderID, final String strGoodsID, final String strGoodsName,final float fRMBPrice,final int iRadio, final int iServerID, final String strServerName, final String strRoleID, final String strRoleName, final String strTimeMill, final String strSign,final String strExt){
		context.runOnUiThread(new Runnable() {
			public void run() {
				GameUOrder order = new GameUOrder();
				order.setCpOrderId(strOrderID);// 订单号
				order.setProductId(strGoodsID);// 商品id
				order.setProductName(strGoodsName);// "元宝"
				order.setRealPayMoney(fRMBPrice);// 10.01
				// Following the inline examples, a price of 10.01 with Radio 10 means ten game
				// units per currency unit.
				order.setRadio(iRadio);// 10元宝==1元，则Radio是10
				order.setServerId(iServerID);// "12"
				order.setServerName(strServerName);// "狂放"
				order.setRoleId(strRoleID);// "13"
				order.setRoleName(strRoleName);// "王五"
				order.setOrderTime(strTimeMill);// 订单时间戳毫秒
				order.setSign(strSign); //订单签名
				order.setExt(strExt);// 透传参数
				// Uses the game id cached by reqGID, so a payment made before that lookup finishes
				// sends an empty id.
				order.setChildGameId(sdk_gid);

				GameUSDK.getInstance().pay(context, order,new GameUPayListener() {
					public void paySuccess() {
						context.runOnGLThread(new Runnable() {
							public void run() {
								// Success reaches native code as code 0 with message success.
								// Failures pass the SDK's code and message through unchanged.
								UsdkActivity.nativeSDKPayCallBack(0,"success");
							}
						});
					}
					public void payFail(final int code_,final String resultMsg){
						context.runOnGLThread(new Runnable() {
							public void run() {
								UsdkActivity.nativeSDKPayCallBack(code_,resultMsg);
							}
						});
					}
				});
			}
		});
	}
	
	public static void setSwitchAccountListener(){
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Account switches reported by the SDK reuse the plain logout callbacks, so native
				// code receives the same events as for a normal logout.
				GameUSDK.getInstance().setSwitchAccountListener(new GameUSwitchAccountListener() {
					public void logoutSuccess() {
						sdk_token = "";
						context.runOnGLThread(new Runnable() {
							public void run() {
								UsdkActivity.nativeLogoutSuccess();
							}
						});
					}
					public void logoutFail(final int iCode,final String strErrMsg){
						context.runOnGLThread(new Runnable() {
							public void run() {
								UsdkActivity.nativeLogoutFail(iCode, strErrMsg);
							}
						});
					}
				});
			}
		});
	}
	
	public static void commitRoleData(final int dataType, final String serverID, final String serverName, final String roleID, final String roleName,final String partyName, final String vipLevel, final int balance,final int roleLevel,  final int rolePower,final String roleCTime, final String roleUpTime){
		
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The values are copied into a GameUGameData and reported. No listener is given,
				// so native code gets no result.
				GameUGameData gameUGameData = new GameUGameData();
				gameUGameData.setDataType(dataType);
				gameUGameData.setZoneId(serverID);
				gameUGameData.setZoneName(serverName);
				gameUGameData.setRoleId(roleID);
				gameUGameData.setRoleName(roleName);
				gameUGameData.setPartyName(partyName);
				gameUGameData.setVipLevel(vipLevel);
				gameUGameData.setBalance(balance);
				gameUGameData.setRoleLevel(roleLevel);
				gameUGameData.setRoleCTime(roleCTime);
				gameUGameData.setRoleLevelMTime(roleUpTime);
				gameUGameData.setPower(rolePower);
				GameUSDK.getInstance().reportData(gameUGameData);
			}
		});
	}
	
	public static void startWebView(final String strURL,final String strTitle){
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Reuses the bundle saved by init.
				UrlManager.getInstance().startWebView(UsdkActivity.context, strURL,
						strTitle, UsdkActivity._savedInstanceState);
			}
		});
	}
	
	/**
	 * Unlike the other calls, this runs on the caller's thread and returns the SDK's result
	 * directly.
	 */
	public static String appendParam2WebUrl(String strUrl){
		return UrlManager.getInstance().appendParams2WebUrl(UsdkActivity.context, strUrl);
	}

	public static void reqPID(){
		context.runOnUiThread(new Runnable() {
			public void run() {
				sdk_pid = GameUSDK.getInstance().getPlatformId();
			}
		});
	}
	public static void reqGID(){
		context.runOnUiThread(new Runnable() {
			public void run() {
				sdk_gid = GameUSDK.getInstance().getChildGameId();
				Log.i("GameUSDK","获取到 cGameId:" + sdk_gid);
			}
		});
	}

	/**
	 * This and the following methods pass activity result and lifecycle events to the SDK
	 * unchanged, without thread switching.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		GameUSDK.getInstance().onConfigurationChanged(newConfig);
	}

	public static void onDestroy() {
		GameUSDK.getInstance().onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		GameUSDK.getInstance().onNewIntent(intent);
	}

	public static void onPause() {
		GameUSDK.getInstance().onPause();
	}

	public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		GameUSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	public static void onRestart() {
		GameUSDK.getInstance().onRestart();
	}

	public static void onResume() {
		GameUSDK.getInstance().onResume();
	}

	public static void onStart() {
		GameUSDK.getInstance().onStart();
	}

	public static void onStop() {
		GameUSDK.getInstance().onStop();
	}
}
